/*
 * Holds the display and state data for one popup menu row: label, icon, divider style, sort
 * direction, an alternate icon, text colors and a highlight flag. The value -1 marks an unset
 * alternate icon or text color, and MenuAdapter and the click listeners check for it. Rows default
 * to secondary style, down direction and no highlight. Each constructor fills a different subset
 * of fields, and the setters let click handlers change direction and highlight in place.
 */
package com.zenrivio.anytrans.widget.bubblepop;

public class MenuData
{
    private String name;
    private int icon;
    private Category category = Category.secondary;
    private Sort sort = Sort.down;
    /**
     * Icon resource shown while sorting up; when it is not -1, the row is treated as a sortable
     * row.
     */
    private int leftDrawable = -1;
    /**
     * Color resource for unhighlighted text; when it is -1, the adapter uses a fixed color and the
     * storage listener won't move the highlight.
     */
    private int textUnSelected = -1;
    private int textSelected = -1;
    /**
     * Highlight flag, copied onto the row's icon and text views each time the row is drawn.
     */
    private boolean selected;

    public MenuData(String name, int icon)
    {
        this.name = name;
        this.icon = icon;
    }

    public MenuData(String name, int icon, int textUnSelected, int textSelected)
    {
        this.name = name;
        this.icon = icon;
        this.textSelected = textSelected;
        this.textUnSelected = textUnSelected;
    }


    public MenuData(String name, int icon, Category category)
    {
        this.name = name;
        this.icon = icon;
        this.category = category;
    }

    public MenuData(String name, int icon, Sort sort, int leftDrawable, int textUnSelected, int textSelected)
    {
        this.name = name;
        this.icon = icon;
        this.sort = sort;
        this.leftDrawable = leftDrawable;
        this.textSelected = textSelected;
        this.textUnSelected = textUnSelected;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public int getIcon()
    {
        return icon;
    }

    public void setIcon(int icon)
    {
        this.icon = icon;
    }

    public Category getCategory()
    {
        return category;
    }

    public void setCategory(Category category)
    {
        this.category = category;
    }

    public Sort getSort()
    {
        return sort;
    }

    public void setSort(Sort sort)
    {
        this.sort = sort;
    }

    public int getLeftDrawable()
    {
        return leftDrawable;
    }

    public void setLeftDrawable(int leftDrawable)
    {
        this.leftDrawable = leftDrawable;
    }

    public int getTextUnSelected()
    {
        return textUnSelected;
    }

    public void setTextUnSelected(int textUnSelected)
    {
        this.textUnSelected = textUnSelected;
    }

    public int getTextSelected()
    {
        return textSelected;
    }

    public void setTextSelected(int textSelected)
    {
        this.textSelected = textSelected;
    }

    public boolean isSelected()
    {
        return selected;
    }

    public void setSelected(boolean selected)
    {
        this.selected = selected;
    }
}
