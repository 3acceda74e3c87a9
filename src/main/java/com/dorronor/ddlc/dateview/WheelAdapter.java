package com.dorronor.ddlc.dateview;

/**
 * Wheel adapter interface.
 */
public interface WheelAdapter {

    /**
     * Gets item at the specified position
     * @param index the item index 
     * @return the item
     */
    public String getItem(int index);

    /**
     * Gets items count
     * @return the count of wheel items
     */
    public int getItemsCount();

    /**
     * Gets maximum item length.
     * @return the maximum item length
     */
    public int getMaximumLength(); 
}
