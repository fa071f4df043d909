// Small working replacement of the photo picker library: pick mode constants.
package me.crosswall.photo.pick;

public class PickConfig {

    public static final int MODE_SINGLE_PICK = 1;

    private PickConfig() {
    }
}
