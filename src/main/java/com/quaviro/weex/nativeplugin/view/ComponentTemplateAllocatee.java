/*
 * Hands out a fixed pool of ten WXComponent template classes, each tied to a string key and a view
 * builder, and later returns the builder for a given template class. alloc claims or reuses a
 * slot, and getViewBuilder is the reverse lookup. All state is in the static relas list, which the
 * static initializer fills.
 */
package com.quaviro.weex.nativeplugin.view;

import com.quaviro.nativeplugin.view.INativeView;
import com.quaviro.nativeplugin.view.INativeViewChannel;
import com.google.common.base.Function;
import com.taobao.weex.ui.component.WXComponent;

import java.util.ArrayList;
import java.util.List;

public class ComponentTemplateAllocatee {
    static class Rela {
        protected Class<? extends WXComponent> templateCls;
        protected String key;
        protected Function<INativeViewChannel, INativeView> viewBuilder;

        public Rela(Class<? extends WXComponent> templateCls) {
            this.templateCls = templateCls;
        }

        /**
         * A slot counts as taken only once a builder is stored, so alloc with a null builder
         * leaves it free.
         */
        public boolean isBusy() {
            return this.viewBuilder != null;
        }
    }

    public static List<Rela> relas = new ArrayList<>();

    static {
        ComponentTemplateAllocatee.init();
    }

    public static void init() {
        relas.add(new Rela(ComponentTemplate1.class));
        relas.add(new Rela(ComponentTemplate2.class));
        relas.add(new Rela(ComponentTemplate3.class));
        relas.add(new Rela(ComponentTemplate4.class));
        relas.add(new Rela(ComponentTemplate5.class));
        relas.add(new Rela(ComponentTemplate6.class));
        relas.add(new Rela(ComponentTemplate7.class));
        relas.add(new Rela(ComponentTemplate8.class));
        relas.add(new Rela(ComponentTemplate9.class));
        relas.add(new Rela(ComponentTemplate10.class));
    }

    /**
     * Scans the slots in order and returns the template already holding key, or claims the first
     * free slot and stops there. E.g. with slots 1 and 2 held by "a" and "b", alloc("c", f) claims
     * ComponentTemplate3, while alloc("a", g) returns ComponentTemplate1 and keeps its old
     * builder. key must not be null, since key.equals is called.
     */
    public static Class<? extends WXComponent> alloc(String key, Function<INativeViewChannel, INativeView> viewBuilder) {
        Rela first = null;
        for(Rela rela:relas) {
            if(key.equals(rela.key)) {
                return rela.templateCls;
            }
            if(!rela.isBusy()) {
                first = rela;
                break;
            }
        }

        if(first == null)
            throw new RuntimeException("Not enough component template!");
        else {
            first.key = key;
            first.viewBuilder = viewBuilder;
            return first.templateCls;
        }
    }

    /**
     * Returns null for a class outside the pool or for a slot that was never allocated.
     */
    public static Function<INativeViewChannel, INativeView> getViewBuilder(Class<? extends WXComponent> templateCls) {
        for(Rela rela:relas) {
            if(rela.templateCls.equals(templateCls)) {
                return rela.viewBuilder;
            }
        }
        return null;
    }
}
