package unnamed;

import android.text.TextUtils;

import java.util.Set;
import java.util.regex.Pattern;

/** Shape, fill and position settings parsed from a whitespace-separated keyword list. */
final class VttCueStyle {

    private static final String LINE_SHAPE_DOT = "dot";
    private static final String LINE_SHAPE_SESAME = "sesame";
    private static final String LINE_SHAPE_CIRCLE = "circle";

    private static final String LINE_FILL_FILLED = "filled";
    private static final String LINE_FILL_OPEN = "open";

    private static final String RUBY_POSITION_BEFORE = "before";
    private static final String RUBY_POSITION_AFTER = "after";
    private static final String RUBY_POSITION_OUTSIDE = "outside";

    private static final String AUTO_OR_NONE_SHAPE = "auto";
    private static final String AUTO_OR_NONE_OTHER = "none";

    private static final Pattern WHITESPACE_PATTERN = Pattern.compile("\\s+");
    private static final ValueSet AUTO_NONE_VALUES =
            ValueSet.ofValues(AUTO_OR_NONE_SHAPE, AUTO_OR_NONE_OTHER);
    private static final ValueSet SHAPE_VALUES =
            ValueSet.ofOptions(LINE_SHAPE_DOT, LINE_SHAPE_SESAME, LINE_SHAPE_CIRCLE);
    private static final ValueSet FILL_VALUES =
            ValueSet.ofValues(LINE_FILL_FILLED, LINE_FILL_OPEN);
    private static final ValueSet POSITION_VALUES =
            ValueSet.ofOptions(RUBY_POSITION_AFTER, RUBY_POSITION_BEFORE, RUBY_POSITION_OUTSIDE);

    /** Shape code: -1 unset or "auto", 0 "none", 1 circle, 2 dot, 3 sesame. */
    public final int shape;
    /** Fill code: 0 with "auto"/"none", 1 filled, 2 open. */
    public final int fill;
    /** Position code: 1 before, 2 after, -2 outside. */
    public final int position;

    private VttCueStyle(int shape, int fill, int position) {
        this.shape = shape;
        this.fill = fill;
        this.position = position;
    }

    /**
     * Parses a style setting block into {@link VttCueStyle} instance. This may return a non-null
     * value even for an invalid style setting.
     *
     * @param rubyAnchor The value to parse.
     * @return The parsed {@link VttCueStyle} instance, otherwise null if the block is null, empty or fully blank.
     */
    public static VttCueStyle parse(String rubyAnchor) {
        if (rubyAnchor == null) return null;

        // Trimmed first so that leading or trailing whitespace cannot produce empty tokens when
        // split.
        String normalized = StringUtils.normalizeCase(rubyAnchor.trim());
        if (normalized.isEmpty()) return null;

        String[] values = TextUtils.split(normalized, WHITESPACE_PATTERN);
        return fromValues(ValueSet.fromArray(values));
    }

    private static VttCueStyle fromValues(ValueSet settings) {
        // Without a position keyword, outside (-2) is used. With several position keywords, the
        // winner depends on the iteration order of the intersection.
        String positionKey =
                (String) CollectionUtils.firstOrDefault(
                        SetUtils.intersection(POSITION_VALUES, settings),
                        RUBY_POSITION_OUTSIDE);
        int rubyPosition;
        switch (positionKey) {
            case RUBY_POSITION_AFTER:
                rubyPosition = 2;
                break;
            case RUBY_POSITION_OUTSIDE:
                rubyPosition = -2;
                break;
            case RUBY_POSITION_BEFORE:
            default:
                rubyPosition = 1;
                break;
        }

        // "auto" or "none" takes precedence over any shape and fill keywords.
        Set autoNoneShape = SetUtils.intersection(AUTO_NONE_VALUES, settings);
        if (!autoNoneShape.isEmpty()) {
            // If both "auto" and "none" appear, iteration order picks one. "auto" gives shape -1
            // and "none" gives 0; fill is 0 either way.
            String autoNoneKey = (String) autoNoneShape.iterator().next();
            return new VttCueStyle(
                    autoNoneKey.equals(AUTO_OR_NONE_OTHER) ? 0 : -1,
                    0,
                    rubyPosition);
        }

        Set fillKeys = SetUtils.intersection(FILL_VALUES, settings);
        Set shapeKeys = SetUtils.intersection(SHAPE_VALUES, settings);
        // No shape or fill keyword gives the same codes as "auto": shape -1, fill 0.
        if (fillKeys.isEmpty() && shapeKeys.isEmpty()) {
            return new VttCueStyle(-1, 0, rubyPosition);
        }

        // A fill without a shape uses circle; a shape without a fill uses filled. "open" gives
        // shape 1, fill 2; "dot" gives shape 2, fill 1.
        String fillKey = (String) CollectionUtils.firstOrDefault(fillKeys, LINE_FILL_FILLED);
        int fill = fillKey.equals(LINE_FILL_OPEN) ? 2 : 1;
        // Circle is the default shape.
        String shapeKey = (String) CollectionUtils.firstOrDefault(shapeKeys, LINE_SHAPE_CIRCLE);
        int shape;
        switch (shapeKey) {
            case LINE_SHAPE_DOT:
                shape = 2;
                break;
            case LINE_SHAPE_SESAME:
                shape = 3;
                break;
            case LINE_SHAPE_CIRCLE:
            default:
                shape = 1;
                break;
        }

        return new VttCueStyle(shape, fill, rubyPosition);
    }
}
