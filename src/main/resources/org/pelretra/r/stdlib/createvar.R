# Functions that create values
matrix <- function(data = NA, nrow = NA, ncol = 1, byrow = FALSE, dimnames = NULL) .Primitive("matrix")
