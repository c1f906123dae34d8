package unnamed;

/**
 * Specifies the different kinds of logging behaviors that are supported.
 */
public enum LoggingBehavior {
    /**
     * Adding or reordering constants changes their ordinal values.
     */
    REQUESTS,

    INCLUDE_ACCESS_TOKENS,

    INCLUDE_RAW_RESPONSES,

    CACHE,

    APP_EVENTS,

    DEVELOPER_ERRORS,

    GRAPH_API_DEBUG_WARNING,

    GRAPH_API_DEBUG_INFO
}
