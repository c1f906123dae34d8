package unnamed;

import com.facebook.GraphRequest;
import com.facebook.h;

import java.util.List;

/**
 * Passes each Graph API response, together with the list given at construction, to
 * GraphResults.handleResponse.
 */
public final class ResultsCallback implements GraphRequest.b {
    public final List results;

    /**
     * Constructor that takes a list of generic results.
     *
     * @param results A list of results to be processed.
     */
    public ResultsCallback(List results) {
        // Held by reference, not copied.
        this.results = results;
    }

    /**
     * Handles the response of the GraphRequest.
     *
     * @param graphResponse The response received from the Graph API.
     */
    @Override
    public final void a(h graphResponse) {
        GraphResults.handleResponse(this.results, graphResponse);
    }
}
