# Labstory functions for script sections: plots shown in the document, and tables read from it
labstory.lplot.new <- function() .Primitive("labstory.lplot.new")
labstory.lplot.show <- function(plot) .Primitive("labstory.lplot.show")
labstory.lplot.lines <- function(plot, x, y) .Primitive("labstory.lplot.lines")
labstory.lplot.points <- function(plot, x, y) .Primitive("labstory.lplot.points")
labstory.lplot.hist <- function(plot, data, breaks = 10) .Primitive("labstory.lplot.hist")
labstory.import.table <- function(name, documentid = "") .Primitive("labstory.import.table")
