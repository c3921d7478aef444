/*
 * Holds the saved tags in an insertion-ordered set; the getter never returns null, because it
 * replaces a null field with an empty set.
 */
package ch.dorriria.easytag.easytag.models;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The root of barcodes.json: the saved tags.
 */
public class BacodesWrapper
{
    private Set<BarCodeModel> dataList = new LinkedHashSet<>();

    public Set<BarCodeModel> getDataList()
    {
        if (dataList == null)
            dataList = new LinkedHashSet<>();

        return dataList;
    }

    public void setDataList(Set<BarCodeModel> dataList)
    {
        this.dataList = dataList;
    }
}
