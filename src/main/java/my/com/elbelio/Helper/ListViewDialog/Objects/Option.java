package my.com.elbelio.Helper.ListViewDialog.Objects;

/**
 * Plain value holder for one dialog entry; the icon is a key understood by ListViewDialog's icon
 * lookup.
 */
public class Option {

    private Integer mId;
    private String mLabel, mIcon;

    public Option(Integer Id, String Label, String Icon) {
        this.mId = Id;
        this.mLabel = Label;
        this.mIcon = Icon;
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
