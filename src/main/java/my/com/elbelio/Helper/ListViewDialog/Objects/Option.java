/*
 * Holds one choice for ListViewDialog: an id, the text shown, and an icon key.
 */
package my.com.elbelio.Helper.ListViewDialog.Objects;

public class Option {

    private Integer mId;
    /**
     * mIcon is a key such as "fa_home" that the dialog maps to a glyph; an empty key shows no
     * icon.
     */
    private String mLabel, mIcon;

    public Option(Integer id, String label, String icon) {
        this.mId = id;
        this.mLabel = label;
        this.mIcon = icon;
    }

    public Integer getId() {
        return mId;
    }

    public String getLabel(){
        return mLabel;
    }

    public String getIcon(){
        return mIcon;
    }

}
