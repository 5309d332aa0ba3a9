/*
 * Told by WheelView after a drag or tap moves the selection, with the old and new index.
 */
package cn.meltazo.l020.view.wheel;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
