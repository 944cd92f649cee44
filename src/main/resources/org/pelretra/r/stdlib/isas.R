# Type tests
is.atomic <- function(x) .Primitive("is.atomic")
is.vector <- function(x) .Primitive("is.vector")
is.null <- function(x) .Primitive("is.null")
