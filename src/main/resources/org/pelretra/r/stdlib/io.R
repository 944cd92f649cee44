# Output
print <- function(...) .Primitive("print")
