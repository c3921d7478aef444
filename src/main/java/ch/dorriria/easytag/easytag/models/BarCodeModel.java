/*
 * A plain holder for one saved tag's code, type, id, timestamp, name and image path, whose
 * identity rests on the id alone.
 */
package ch.dorriria.easytag.easytag.models;

/**
 * A scanned tag as it is kept in barcodes.json. Two models with the same id are the same tag.
 */
public class BarCodeModel
{
    private String code;
    private String type;
    private String id;
    private String timestamp;
    private String name;
    private String imagePath;

    public String getCode()
    {
        return code;
    }

    public void setCode(String code)
    {
        this.code = code;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getTimestamp()
    {
        return timestamp;
    }

    public void setTimestamp(String timestamp)
    {
        this.timestamp = timestamp;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getImagePath()
    {
        return imagePath;
    }

    public void setImagePath(String imagePath)
    {
        this.imagePath = imagePath;
    }

    /**
     * Only the id is compared, so two models with the same id but different codes are equal, and
     * two models with null ids are equal to each other.
     */
    @Override
    public boolean equals(Object other)
    {
        if (this == other)
            return true;
        if (!(other instanceof BarCodeModel))
            return false;
        String otherId = ((BarCodeModel) other).id;
        return id == null ? otherId == null : id.equals(otherId);
    }

    /**
     * Matches equals by hashing the id alone, with 0 for a null id. In a LinkedHashSet, adding a
     * model whose id is already present keeps the first one in its place. Changing the id of a
     * model already in a set leaves it stored under its old hash.
     */
    @Override
    public int hashCode()
    {
        return id == null ? 0 : id.hashCode();
    }
}
