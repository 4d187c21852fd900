// Stand-in for the cover-flow slider's CoverFlow: gives a ViewPager its page margin and shrinks
// the pages beside the current one.
package com.quaviro.imagecoverslider.core;

import androidx.viewpager.widget.ViewPager;

public class CoverFlow {

    private CoverFlow(ViewPager pager, float scale, int pagerMargin, float spaceSize) {
        pager.setPageMargin(pagerMargin);
        pager.setPageTransformer(false, (page, position) -> {
            float distance = Math.min(1f, Math.abs(position));
            float s = 1f - scale * distance;
            page.setScaleX(s);
            page.setScaleY(s);
            page.setTranslationX(-Math.signum(position) * spaceSize * distance);
        });
    }

    public static class Builder {
        private ViewPager pager;
        private float scale;
        private int pagerMargin;
        private float spaceSize;

        public Builder with(ViewPager pager) {
            this.pager = pager;
            return this;
        }

        public Builder scale(float scale) {
            this.scale = scale;
            return this;
        }

        public Builder pagerMargin(int margin) {
            pagerMargin = margin;
            return this;
        }

        public Builder spaceSize(float size) {
            spaceSize = size;
            return this;
        }

        public CoverFlow build() {
            return new CoverFlow(pager, scale, pagerMargin, spaceSize);
        }
    }
}
