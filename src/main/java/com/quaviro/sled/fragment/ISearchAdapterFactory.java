/*
 * Builds one ISearchAdapter per factory at construction and sorts factories by getPriority,
 * highest first.
 */
package com.quaviro.sled.fragment;

/**
 * 搜索适配器工厂
 */
public abstract class ISearchAdapterFactory implements Comparable<ISearchAdapterFactory> {

    /**
     * Assigned during the base constructor, before subclass fields are initialized, so
     * createSearchAdapter must not depend on them.
     */
    protected ISearchAdapter mISearchAdapter = createSearchAdapter();

    // 获取搜索适配器
    public ISearchAdapter getSearchAdapter() {
        return mISearchAdapter;
    }

    // 创建搜索适配器
    public abstract ISearchAdapter createSearchAdapter();

    // 根据优先级排序
    @Override
    public int compareTo(ISearchAdapterFactory other) {
        int priority = getPriority();
        int otherPriority = other.getPriority();
        // Priorities 5 and 2 give -1, so 5 sorts first.
        if (priority > otherPriority) {
            return -1;
        }
        if (priority < otherPriority) {
            return 1;
        }
        return 0;
    }

    // 优先级
    protected abstract int getPriority();
}
