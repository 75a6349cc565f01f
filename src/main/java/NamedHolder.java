public final class NamedHolder extends BaseException {
    public NamedHolder(Object parent, String name, int uin) {
        super(parent);
        // name is inherited from BaseException; parent goes to the base constructor.
        this.name = name;
    }
}
