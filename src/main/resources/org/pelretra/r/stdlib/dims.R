# Sizes and dimensions
length <- function(x) .Primitive("length")
dim <- function(x) .Primitive("dim")
dimnames <- function(x) .Primitive("dimnames")
