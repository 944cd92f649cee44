# Probability distributions: d = density, p = distribution function, q = quantile, r = random draws.
# The parameter names are those of R; all but the size of a random draw take their first element only.
dnorm <- function(x, mean = 0, sd = 1) .Primitive("dnorm")
pnorm <- function(q, mean = 0, sd = 1, lower.tail = TRUE) .Primitive("pnorm")
qnorm <- function(p, mean = 0, sd = 1, lower.tail = TRUE) .Primitive("qnorm")
rnorm <- function(n, mean = 0, sd = 1) .Primitive("rnorm")

dt <- function(x, df) .Primitive("dt")
pt <- function(q, df, lower.tail = TRUE) .Primitive("pt")
qt <- function(p, df, lower.tail = TRUE) .Primitive("qt")
rt <- function(n, df) .Primitive("rt")

df <- function(x, df1, df2) .Primitive("df")
pf <- function(q, df1, df2, lower.tail = TRUE) .Primitive("pf")
qf <- function(p, df1, df2, lower.tail = TRUE) .Primitive("qf")
rf <- function(n, df1, df2) .Primitive("rf")

dchisq <- function(x, df) .Primitive("dchisq")
pchisq <- function(q, df, lower.tail = TRUE) .Primitive("pchisq")
qchisq <- function(p, df, lower.tail = TRUE) .Primitive("qchisq")
rchisq <- function(n, df) .Primitive("rchisq")

dbeta <- function(x, shape1, shape2) .Primitive("dbeta")
pbeta <- function(q, shape1, shape2, lower.tail = TRUE) .Primitive("pbeta")
qbeta <- function(p, shape1, shape2, lower.tail = TRUE) .Primitive("qbeta")
rbeta <- function(n, shape1, shape2) .Primitive("rbeta")

dbinom <- function(x, size, prob) .Primitive("dbinom")
pbinom <- function(q, size, prob, lower.tail = TRUE) .Primitive("pbinom")
qbinom <- function(p, size, prob, lower.tail = TRUE) .Primitive("qbinom")
rbinom <- function(n, size, prob) .Primitive("rbinom")

dexp <- function(x, rate = 1) .Primitive("dexp")
pexp <- function(q, rate = 1, lower.tail = TRUE) .Primitive("pexp")
qexp <- function(p, rate = 1, lower.tail = TRUE) .Primitive("qexp")
rexp <- function(n, rate = 1) .Primitive("rexp")

dgamma <- function(x, shape, rate = 1, scale = 1/rate) .Primitive("dgamma")
pgamma <- function(q, shape, rate = 1, scale = 1/rate, lower.tail = TRUE) .Primitive("pgamma")
qgamma <- function(p, shape, rate = 1, scale = 1/rate, lower.tail = TRUE) .Primitive("qgamma")
rgamma <- function(n, shape, rate = 1, scale = 1/rate) .Primitive("rgamma")

dgeom <- function(x, prob) .Primitive("dgeom")
pgeom <- function(q, prob, lower.tail = TRUE) .Primitive("pgeom")
qgeom <- function(p, prob, lower.tail = TRUE) .Primitive("qgeom")
rgeom <- function(n, prob) .Primitive("rgeom")

dhyper <- function(x, m, n, k) .Primitive("dhyper")
phyper <- function(q, m, n, k, lower.tail = TRUE) .Primitive("phyper")
qhyper <- function(p, m, n, k, lower.tail = TRUE) .Primitive("qhyper")
rhyper <- function(nn, m, n, k) .Primitive("rhyper")

dlogis <- function(x, location = 0, scale = 1) .Primitive("dlogis")
plogis <- function(q, location = 0, scale = 1, lower.tail = TRUE) .Primitive("plogis")
qlogis <- function(p, location = 0, scale = 1, lower.tail = TRUE) .Primitive("qlogis")
rlogis <- function(n, location = 0, scale = 1) .Primitive("rlogis")

dnbinom <- function(x, size, prob) .Primitive("dnbinom")
pnbinom <- function(q, size, prob, lower.tail = TRUE) .Primitive("pnbinom")
qnbinom <- function(p, size, prob, lower.tail = TRUE) .Primitive("qnbinom")
rnbinom <- function(n, size, prob) .Primitive("rnbinom")

dpois <- function(x, lambda) .Primitive("dpois")
ppois <- function(q, lambda, lower.tail = TRUE) .Primitive("ppois")
qpois <- function(p, lambda, lower.tail = TRUE) .Primitive("qpois")
rpois <- function(n, lambda) .Primitive("rpois")
