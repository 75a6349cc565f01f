public final class ItemHolder extends BaseException {
    public Item[] items;

    public ItemHolder(Object owner, int size) {
        super(owner);
        this.items = new Item[size];
    }

    public final void setItem(int index, Item item) {
        this.items[index] = item;
    }

    /**
     * Only slot 0 is read. This throws if the holder was built with size 0, and getItemLabel also
     * throws if slot 0 was never set.
     */
    public final Item getItem() {
        return this.items[0];
    }

    public final String getItemLabel() {
        return this.items[0].label;
    }
}
