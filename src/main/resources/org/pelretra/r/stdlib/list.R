# Lists: the interpreter has no list primitives yet; "..." is the only list it makes
