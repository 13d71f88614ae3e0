/*
 * Sizes children of a RelativeLayout as fractions of a reference size, then lets RelativeLayout
 * measure and place them. Before each measure pass, onMeasure rewrites the width and height of
 * every child whose params are PercentLayoutParams, using a fraction of that child's fixed base
 * size, of the parent's padded size, or of the child's last measured size. PercentLayoutParams
 * also turns an element's side bindings and margins into RelativeLayout rules, anchoring each side
 * to a named sibling element or to the parent.
 */
package io.bidmachine.rendering.internal.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import io.bidmachine.rendering.internal.AdElement;
import io.bidmachine.rendering.model.ElementLayoutParams;
import io.bidmachine.rendering.model.SideBindParams;
import io.bidmachine.rendering.model.SideType;

import java.util.List;

public class PercentRelativeLayout extends RelativeLayout {

    public PercentRelativeLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Percent sizes must be written into the child params before super.onMeasure, because
        // RelativeLayout reads width and height from the params while it measures.
        applyPercentSizes(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    void applyPercentSizes(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec size is used whatever the spec mode is, so a spec that carries size 0 leaves
        // MATCH_PARENT children with the sizes they already had.
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int height = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        for (int i = 0, count = getChildCount(); i < count; i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
            if (layoutParams instanceof PercentLayoutParams) {
                PercentLayoutParams percentLayoutParams = (PercentLayoutParams) layoutParams;
                applyChildPercent(width, height, child, percentLayoutParams);
            }
        }
    }

    private void applyChildPercent(int width, int height, View child, PercentLayoutParams layoutParams) {
        float widthPercent = layoutParams.widthPercent;
        // Only fractions strictly between 0 and 1 are applied. The default of 1 and any
        // out-of-range value leave the size set at construction.
        if (widthPercent > 0.f && widthPercent < 1.f) {
            // The measured width comes from the previous measure pass. It is 0 before the child's
            // first measure, so WRAP_CONTENT children keep their size on that pass.
            Integer width1 = computePercentSize(layoutParams.baseWidth, width, child.getMeasuredWidth(), widthPercent);
            // A null result leaves the current width as it is.
            if (width1 != null) {
                layoutParams.width = width1;
            }
        }

        float heightPercent = layoutParams.heightPercent;
        if (heightPercent > 0.f && heightPercent < 1.f) {
            Integer height1 = computePercentSize(layoutParams.baseHeight, height, child.getMeasuredHeight(), heightPercent);
            if (height1 != null) {
                layoutParams.height = height1;
            }
        }
    }

    /**
     * Works from the base size given at construction, not the current param value, so a fixed size
     * does not shrink again on each pass. For example, base 200 at 0.5 gives 100 every time, and
     * MATCH_PARENT at 0.25 in a 600 px padded parent gives 150.
     */
    Integer computePercentSize(int childSize, int parentSize, int measureSize, float percent) {
        if (childSize > 0) {
            return Math.round(childSize * percent);
        } else if (childSize == LayoutParams.MATCH_PARENT) {
            if (parentSize == 0) return null;
            return Math.round(parentSize * percent);
        } else if (childSize == LayoutParams.WRAP_CONTENT) {
            if (measureSize == 0) return null;
            return Math.round(measureSize * percent);
        }
        // Any other negative base size gives null, so the caller keeps the param as it is.
        return null;
    }

    public static class PercentLayoutParams extends RelativeLayout.LayoutParams {
        /**
         * Base sizes stay fixed after construction. They may be pixel sizes or the MATCH_PARENT
         * and WRAP_CONTENT constants.
         */
        private final int baseWidth;
        private final int baseHeight;
        private float widthPercent = 1.f;
        private float heightPercent = 1.f;

        public PercentLayoutParams(int width, int height) {
            super(width, height);
            baseWidth = width;
            baseHeight = height;
        }

        /**
         * The percent setters only store fractions, which take effect at the parent's next
         * measure. losedElements is searched by name to find the views that sides bind to.
         */
        public void applyElementParams(Context context, ElementLayoutParams params, List<AdElement> losedElements) {
            setWidthPercent(params.getWidthPercent());
            setHeightPercent(params.getHeightPercent());

            setMargins(params.getMarginLeftPx(context),
                    params.getMarginTopPx(context),
                    params.getMarginRightPx(context),
                    params.getMarginBottomPx(context));

            SideBindParams topParams = params.getTopSideBindParams();
            SideBindParams bottomParams = params.getBottomSideBindParams();
            // Centering is used only if both opposite sides are bound and the size along that axis
            // is positive. Otherwise each bound side gets its own edge rule.
            if (!applyCenterRule(topParams, bottomParams, RelativeLayout.CENTER_VERTICAL, params.getHeightPx(context))) {
                addVerticalRules(topParams, bottomParams, losedElements);
            }

            SideBindParams leftSideParams = params.getLeftSideBindParams();
            SideBindParams rightSideParams = params.getRightSideBindParams();
            if (!applyCenterRule(leftSideParams, rightSideParams, RelativeLayout.CENTER_HORIZONTAL, params.getWidthPx(context))) {
                addHorizontalRules(leftSideParams, rightSideParams, losedElements);
            }
        }

        private boolean applyCenterRule(SideBindParams firstParams,
                                        SideBindParams secondParams,
                                        int rule,
                                        int size) {
            boolean applied = false;
            if (size <= 0) {
                return applied;
            }
            // One side bound without the other is not centered, and the method returns false.
            if (firstParams != null && secondParams != null) {
                applied = true;
                addRule(rule);
            }
            return applied;
        }

        private void addHorizontalRules(SideBindParams leftSideParams, SideBindParams rightSideParams, List<AdElement> losedElements) {
            addHorizontalRule(leftSideParams, SideType.Left, RelativeLayout.ALIGN_LEFT, RelativeLayout.RIGHT_OF, RelativeLayout.ALIGN_PARENT_LEFT, losedElements);
            addHorizontalRule(rightSideParams, SideType.Right, RelativeLayout.ALIGN_RIGHT, RelativeLayout.LEFT_OF, RelativeLayout.ALIGN_PARENT_RIGHT, losedElements);
        }

        private void addVerticalRules(SideBindParams topSideParams, SideBindParams bottomSideParams, List<AdElement> losedElements) {
            addHorizontalRule(topSideParams, SideType.Top, RelativeLayout.ALIGN_TOP, RelativeLayout.BELOW, RelativeLayout.ALIGN_PARENT_TOP, losedElements);
            addHorizontalRule(bottomSideParams, SideType.Bottom, RelativeLayout.ALIGN_BOTTOM, RelativeLayout.ABOVE, RelativeLayout.ALIGN_PARENT_BOTTOM, losedElements);
        }

        // Binds to the target element when found, otherwise to the parent's side
        private void addHorizontalRule(SideBindParams params, SideType sideType, int onRule, int offRule, int parentRule, List<AdElement> losedElements) {
            // An unbound side adds no rule for that edge.
            if (params == null) {
                return;
            }
            View targetView = findTargetView(losedElements, params.getTargetName());
            if (targetView != null) {
                // Binding to the target's opposite side places the edge beside it, and binding to
                // the same side aligns the edges. For example, a Left side bound to the target's
                // Right side adds RIGHT_OF, while Left bound to Left adds ALIGN_LEFT. Either rule
                // uses the target view's id.
                addRule(params.getTargetSideType() != sideType ? offRule : onRule, targetView.getId());
            } else {
                // If the name is empty or matches no element, the side aligns to the parent's
                // matching edge.
                addRule(parentRule);
            }
        }

        private View findTargetView(List<AdElement> elements, String targetElementName) {
            if (TextUtils.isEmpty(targetElementName)) {
                return null;
            }
            View targetElement = null;
            // The first element whose name matches wins, and later duplicates are ignored.
            for (AdElement adElement : elements) {
                if (adElement.getElementParams().getName().equals(targetElementName)) {
                    targetElement = adElement.getView();
                    break;
                }
            }
            return targetElement;
        }

        public void setHeightPercent(float heightPercent) {
            this.heightPercent = heightPercent;
        }

        public void setWidthPercent(float widthPercent) {
            this.widthPercent = widthPercent;
        }
    }
}
