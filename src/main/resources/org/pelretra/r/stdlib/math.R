# Mathematics; the parser turns a unary minus into a call of `-uni`
sqrt <- function(x) .Primitive("sqrt")
`-uni` <- function(x) .Primitive("-uni")
