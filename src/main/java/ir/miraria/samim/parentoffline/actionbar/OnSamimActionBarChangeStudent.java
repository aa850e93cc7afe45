/*
 * Receives the previously and newly selected student whenever the action bar switches between
 * students.
 */
package ir.miraria.samim.parentoffline.actionbar;

import ir.miraria.samim.parentoffline.holder.StudentHolder;

public interface OnSamimActionBarChangeStudent {
    void onActionBarChangeStudent(StudentHolder before, StudentHolder after);
}
