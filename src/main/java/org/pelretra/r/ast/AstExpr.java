/*
 * Marker base for expression nodes; only these get printed at top level.
 */
package org.pelretra.r.ast;

abstract public class AstExpr  extends AstCommand {
}
