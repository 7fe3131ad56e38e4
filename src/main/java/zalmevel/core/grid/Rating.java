package zalmevel.core.grid;

public abstract class Rating {

    /** construct index */
    int constructId;

    /**  element index */
    int elementId;

    /**
     * init
     * @param consId construct index
     * @param elemId element index
     */
    public Rating (String consId, String elemId) {
        setConstructId(Integer.parseInt(consId));
        setElementId(Integer.parseInt(elemId));
    }


    /**
     * @param constructId The constructId to set.
     */
    public void setConstructId(int constructId) {
        this.constructId = constructId;
    }
    /**
     * @return Returns the constructId.
     */
    public int getConstructId() {
        return constructId;
    }

    /**
     * @param elementId The elementId to set.
     */
    public void setElementId(int elementId) {
        this.elementId = elementId;
    }

    /**
     * @return Returns the elementId.
     */
    public int getElementId() {
        return elementId;
    }


}
