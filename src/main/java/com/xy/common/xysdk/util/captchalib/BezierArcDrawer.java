/*
 * Appends to a Path a half-circle curve from start to end, built from two cubic Bezier segments
 * that each approximate a quarter circle around the chord's midpoint. The path's current point
 * must already be at start, since cubicTo continues from there. The right flag picks which side of
 * the chord the arc bulges to.
 */
package com.xy.common.xysdk.util.captchalib;

import android.graphics.Path;
import android.graphics.PointF;

public class BezierArcDrawer
{

    /**
     * 绘制斜贝塞尔圆弧
     */
    public static void drawArc(PointF start, PointF end, Path path,boolean right)
    {

        // The centre is the chord midpoint and the radius half the chord, e.g. start (0,0), end
        // (20,0) gives centre (10,0), radius 10.
        PointF center = new PointF(start.x + (end.x - start.x) / 2, start.y + (end.y - start.y) / 2);
        float radius = (float) Math.sqrt(Math.pow((center.x - start.x), 2) + Math.pow((center.y - start.y), 2));
        // c is the control-point distance for a quarter-circle cubic; with radius 10 it is about
        // 5.52.
        float c = 0.551915024494f * radius;
        if (start.x == end.x)
        {
            boolean downward = end.y - start.y > 0;
            // Vertical chord: with right set, a downward arc bulges toward larger x and an upward
            // one toward smaller x; the first segment ends level with the centre.
            if (right)
            {
                path.cubicTo(start.x + (downward ? c : -c), start.y, center.x + (downward ? radius : -radius),
                        center.y - (downward ? c : -c), center.x + (downward ? radius : -radius), center.y);
                path.cubicTo(center.x + (downward ? radius : -radius), center.y + (downward ? c : -c),
                        end.x + (downward ? c : -c), end.y, end.x, end.y);
            } else
            {
                path.cubicTo(start.x - (downward ? c : -c), start.y, center.x - (downward ? radius : -radius),
                        center.y - (downward ? c : -c), center.x - (downward ? radius : -radius), center.y);
                path.cubicTo(center.x - (downward ? radius : -radius), center.y + (downward ? c : -c),
                        end.x - (downward ? c : -c), end.y, end.x,end.y);
            }
        } else
        {
            boolean rightward = end.x - start.x > 0;
            // Any other chord is laid out as horizontal: with right set, a rightward arc peaks at
            // centre.y - radius, (10,-10) in the example, and a leftward one at centre.y + radius.
            if (right)
            {
                path.cubicTo(start.x, start.y - (rightward ? c : -c), center.x - (rightward ? c : -c),
                        center.y - (rightward ? radius : -radius), center.x, center.y - (rightward ? radius : -radius));
                path.cubicTo(center.x + (rightward ? c : -c), center.y - (rightward ? radius : -radius),
                        end.x, end.y - (rightward ? c : -c), end.x, end.y);
            } else
            {
                path.cubicTo(start.x, start.y + (rightward ? c : -c), center.x - (rightward ? c : -c),
                        center.y + (rightward ? radius : -radius), center.x,center.y + (rightward ? radius : -radius));
                path.cubicTo(center.x + (rightward ? c : -c), center.y + (rightward ? radius : -radius),
                        end.x, end.y + (rightward ? c : -c), end.x, end.y);
            }
        }
    }
}
