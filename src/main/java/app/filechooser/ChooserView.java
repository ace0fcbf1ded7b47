package app.filechooser;

/**
 * The chooser's view of a listing: told the entry count after each load, zero meaning empty.
 */
public interface ChooserView {
    void updateFolderState(int listSize);
}
