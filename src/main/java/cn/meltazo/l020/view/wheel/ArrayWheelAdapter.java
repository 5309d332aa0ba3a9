/*
 * Wraps an array for WheelView, giving its length and each element's toString as the item text.
 */
package cn.meltazo.l020.view.wheel;

public class ArrayWheelAdapter<T> {

    private T[] items;

    public ArrayWheelAdapter(T[] items) {
        this.items = items;
    }

    public int getItemsCount() {
        return items.length;
    }

    public String getItem(int index) {
        return items[index].toString();
    }
}
