package unnamed;

// Adapts DeclarationMapper.map to the single-argument function interface.
class MapFunction implements UnaryFunction {
    public static final MapFunction INSTANCE = new MapFunction();

    public MapFunction() {
    }

    @Override
    public Object invoke(Object declaration) {
        // Throws ClassCastException for a non-null argument that is not a Declaration.
        return DeclarationMapper.map((Declaration) declaration);
    }
}
