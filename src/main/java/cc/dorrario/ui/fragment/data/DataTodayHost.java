/*
 * Lets the hosting activity hand a day's train and menu entities to its fragments.
 */
package cc.dorrario.ui.fragment.data;

import cc.dorrario.net.module.response.GetDateContent;

public interface DataTodayHost {
    GetDateContent.TrainEntity getTrainEntity();
    GetDateContent.MenuEntity getMenuEntity();
}
