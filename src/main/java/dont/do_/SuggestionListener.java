package dont.do_;

import java.util.List;

/** Told the words that a SuggestionTask found. */
public interface SuggestionListener {
    /**
     * At most ten words. Empty when nothing matches or the list fails to load.
     */
    void onSuggestionsLoaded(List<String> words);
}
