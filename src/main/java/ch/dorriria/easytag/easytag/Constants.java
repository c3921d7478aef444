/*
 * Holds shared string constants: base URLs for the scan portal, dialog titles and button labels,
 * and key names. The class cannot be instantiated, so its values are only read through static
 * references, for example by EasyTagSingleTon when building its dialogs.
 */
package ch.dorriria.easytag.easytag;

public class Constants {


    /**
     * The two URLs ending in animalId= are meant to have a tag code appended directly;
     * setAlertDialog does this with TAGS_LINK and the scanned barcode's code.
     */
    public static final String REPLACEMENT_TAG_LINK= "http://test.animal-registry.example:8088/app/products/61?animalId=";

    public static final String TAGS_LINK= "https://www.scan-portal.example/scanner/tags?region=irl&animalId=";

    public static final String EASY_TAG_LINK= "https://www.scan-portal.example/scanner/welcome?region=irl";

    public static final String FORMAT = "format";
    public static final String CONTENT = "content";
    public static final String EASY_TAG = "EasyTag";

    public static final String message = "Would you like to replace the Tag?";
    public static final String PLACE_ORDER = "Place order";
    public static final String ADD_ANOTHER_TAG = "Add another tag";
    public static final String OK= "Ok";

    public static final String ERROR= "Error";

    public static final String BARCODES= "BARCODES";
    public static final String CURRENT_BARCODE= "CURRENT_BARCODE";

    private Constants() {
        // restrict instantiation
    }
}
