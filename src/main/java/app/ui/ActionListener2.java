package app.ui;

/** Type of the first value of the pairs CommonUtils builds. */
public interface ActionListener2 {
}
