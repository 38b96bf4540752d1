/*
 * Two enums used by the overlay code: ShapeType names the tool or shape kind, and ShapeState names
 * a shape's current stage.
 */
package com.lanreno.overlay2;

public class OverlayTypes {
    public enum ShapeType {
         shape_null,
         shape_rect,
         shape_line,
         shape_ellipse,
         shape_angle,
         /**
          * The default tool, which OverlayController sets on construction.
          */
         shape_select,
         shape_mrect,
         shape_mellipse,
         shape_mline,
         shape_mangle,
         shape_arrow,
         shape_text,
         shape_autoline,
         shape_arc,
         shape_bezier,
         shape_polygon,
         shape_polygon_working,
         shape_angle_working
    }

    public enum ShapeState {
         ShapeDrawNone,
        ShapeCreating,
        ShapeSelected,
        ShapeMoving,
        ShapeChanging,
         ShapeUnSelect,
        ShapeMidCreating,
        ShapeCreated
    }


}
