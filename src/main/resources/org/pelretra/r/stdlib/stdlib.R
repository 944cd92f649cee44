# Core functions. Each one hands its arguments, by name, to the Java primitive of the same name.
c <- function(...) .Primitive("c")
sum <- function(...) .Primitive("sum")
stop <- function(...) .Primitive("stop")
warning <- function(...) .Primitive("warning")
typeof <- function(x) .Primitive("typeof")
`!` <- function(x) .Primitive("not")
`[` <- function(var, row, col, drop = TRUE) .Primitive("[")
