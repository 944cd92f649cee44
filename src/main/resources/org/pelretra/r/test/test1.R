# Exercises the standard library; org.pelretra.r.test.TestParser parses and runs it
x <- c(1, 2, 3)
y <- x * 2 + 1
y
sum(x, y)
length(y)
sqrt(c(4, 9))
-x
typeof(x)
typeof(2L)
typeof("a")
x[2]
x >= 2
!(x == 2)
m <- matrix(c(1, 2, 3, 4, 5, 6), nrow = 2)
m
m[2, 3]
m[, 2]
dim(m)
is.null(dimnames(m))
is.atomic(m)
is.vector(x)
is.null(NULL)
print("printed")
warning("a warning goes to stderr")
f <- function(a, b = 10, ...) a + b + sum(...)
f(1)
f(1, 2, 3, 4)
f(b = 1, 5)
total <- 0
for (i in 1:4) total <- total + i
total
while (total > 1) total <- total / 2
total
if (total < 1) "small" else "large"
pnorm(1.96)
qt(0.975, df = 10)
dbinom(2, size = 4, prob = 0.5)
length(rnorm(3))
