/*
 * Declares the enums shared by the shape code: the states a shape passes through while it is drawn
 * or edited, and the kinds of shape tool. ShapeBase adds no members and only gives the same enums
 * a second name.
 */
package com.lanreno.shape;

/**
 * The draw states and kinds of the shape system. Shape implements this, so its subclasses reach the
 * enums as DrawState, ShapeDefs.DrawState and ShapeBase.DrawState.
 */
public interface ShapeDefs {

    enum DrawState {
        ShapeDrawNone, ShapeCreating, ShapeMidCreating, ShapeSelected, ShapeMoving, ShapeChanging,
        ShapeUnSelect
    }

    enum ShapeKind {
        shape_null, shape_select, shape_rect, shape_line, shape_ellipse, shape_angle, shape_polyline,
        shape_mrect, shape_mellipse, shape_mline, shape_mangle, shape_arrow, shape_text,
        shape_autoline, shape_arc
    }

    /** The name the line, rectangle, arrow, polyline and angle shapes use for these enums. */
    interface ShapeBase extends ShapeDefs {
    }
}
