/*
 * Contract for holding a contact selection: read the selected SelectorModel list, add to it, or
 * remove from it.
 */
package bingo.link.plugins;

import com.quaviro.contact.selector.SelectorModel;

import java.util.List;

public interface IContactSelectorPlugin {
    /**
     * 获取所有以选择的列表
     */
    List<SelectorModel> getSelectedList();

    /**
     * 添加已选择
     */
    void addSelected(SelectorModel model);

    /**
     * 移除已选择
     */
    void removeSelected(SelectorModel model);
}
