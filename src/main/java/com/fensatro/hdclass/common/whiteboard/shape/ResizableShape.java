/*
 * Base class for whiteboard shapes that can be picked by a handle and dragged. selectHandle maps a
 * touch to a handle through findHandle and getBounds and keeps it in the handle field. Subclasses
 * read that field in resize, so selectHandle must be called before resize.
 */
package com.fensatro.hdclass.common.whiteboard.shape;

import android.content.Context;
import android.graphics.Rect;

import com.fensatro.hdclass.common.util.DensityUtils;
import com.fensatro.hdclass.common.whiteboard.drawing.ElementDrawer;
import com.fensatro.hdclass.common.whiteboard.drawing.WhiteboardElement;
import com.fensatro.hdclass.common.whiteboard.b.AnchorPosition;

/**
 * 可以改变大小的图形类
 */
public abstract class ResizableShape extends ElementDrawer {
    /**
     * 每个图形包含三种Handle：位于图形中心的中间Handle，位于图形边缘的边Handle，和位于图形角上的角Handle
     * 用户可以对每个Handle进行点击或拖放来对图形进行操作。
     */
    protected AnchorPosition handle;

    public ResizableShape(WhiteboardElement element, Context context) {
        super(element, context);
    }

    /**
     * 改变图形大小
     *
     * @param x     当前x的值
     * @param y     当前y的值
     * @param prevX 上次x的值
     * @param prevY 上次y的值
     */
    public void resize(float x, float y, float prevX, float prevY) {

    }

    /**
     * 根据坐标选择某一个Handle
     *
     * @param x x
     * @param y y
     */
    public void selectHandle(float x, float y) {
        this.handle = findHandle(x, y);
    }

    /**
     * Box of the start and text points, cast to int (truncating) and grown by 20dp on every side,
     * so a touch slightly outside the stroke still hits. Subclasses whose drawn shape extends past
     * these two points override this method.
     */
    public Rect getBounds() {
        int c = DensityUtils.dp2px(context, 20);
        int x1=(int)element.getStartX();
        int y1=(int)element.getStartY();
        int x2=(int)element.getTextX();
        int y2=(int)element.getTextY();
        Rect r = new Rect();
        r.left = Math.min(x1,x2) - c;
        r.right = Math.max(x1,x2) + c;
        r.top = Math.min(y1,y2) - c;
        r.bottom = Math.max(y1,y2) + c;
        return r;
    }

    /**
     * Each band reaches c on either side of a padded box edge. Side bands stop c short of the
     * corners, and sides are tested before corners, so a touch on a shared boundary counts as a
     * side. Any other touch, even one outside the box, yields CENTER. Example with c = 40: points
     * (100,100) and (300,200) give r = (60,60,340,240). Then (65,150) is LEFT, (65,70) is LEFT_TOP
     * and (200,150) is CENTER.
     */
    protected AnchorPosition findHandle(float x, float y) {
        AnchorPosition a = AnchorPosition.CENTER;
        Rect r = getBounds();
        int c = DensityUtils.dp2px(context, 20);
        if (x >= r.left - c && x <= r.left + c
                && y >= r.top + c && y <= r.bottom - c) {
            a = AnchorPosition.LEFT;

        } else if (x >= r.right - c && x <= r.right + c
                && y >= r.top + c && y <= r.bottom - c) {
            a = AnchorPosition.RIGHT;

        } else if (x >= r.left + c && x <= r.right - c
                && y >= r.top - c && y <= r.top + c) {
            a = AnchorPosition.TOP;

        } else if (x >= r.left + c && x <= r.right - c
                && y >= r.bottom - c && y <= r.bottom + c) {
            a = AnchorPosition.BOTTOM;

        } else if (x >= r.left - c && x <= r.left + c
                && y >= r.top - c && y <= r.top + c) {
            a = AnchorPosition.LEFT_TOP;

        } else if (x >= r.right - c && x <= r.right + c
                && y >= r.top - c && y <= r.top + c) {
            a = AnchorPosition.RIGHT_TOP;

        } else if (x >= r.left - c && x <= r.left + c
                && y >= r.bottom - c && y <= r.bottom + c) {
            a = AnchorPosition.LEFT_BOTTOM;

        } else if (x >= r.right - c && x <= r.right + c
                && y >= r.bottom - c && y <= r.bottom + c) {
            a = AnchorPosition.RIGHT_BOTTOM;
        }
        return a;
    }

    /**
     * Inclusive test against the padded bounds, so it follows any subclass override of getBounds.
     */
    public boolean isInside(float x,float y){
        Rect r=getBounds();
        return x>=r.left&&x<=r.right&&y>=r.top&&y<=r.bottom;
    }
}
