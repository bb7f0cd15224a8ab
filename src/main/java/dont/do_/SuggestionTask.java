/*
 * Finds up to ten completions for a typed word off the UI thread. doInBackground scans the word
 * list in file order, and onPostExecute hands the matches to the SuggestionListener on the main
 * thread. The word list is read once per process into a static field and shared by every later
 * task.
 */
package dont.do_;

import android.content.Context;
import android.os.AsyncTask;

import com.drabeto.stylist.keyboard.font.pro.Uitls.FileUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Looks the composing word up in the words.txt asset and hands on the words that start with it. */
public class SuggestionTask extends AsyncTask<Void, Void, List<String>> {
    private static final int MAX_SUGGESTIONS = 10;
    /**
     * Null until the first loadWords call succeeds, then kept and never reloaded.
     */
    private static List<String> words;

    private final String word;
    private final SuggestionListener listener;
    private final Context context;

    public SuggestionTask(String word, SuggestionListener listener, Context context) {
        this.word = word;
        this.listener = listener;
        // Only the application context is kept, so a task that is still running holds no reference
        // to a shorter-lived context such as an activity.
        this.context = context.getApplicationContext();
    }

    /**
     * synchronized so that two tasks starting together read the file only once; if the read fails,
     * words stays null and the next task tries again.
     */
    private static synchronized List<String> loadWords(Context context) throws IOException {
        if (words == null) {
            words = Arrays.asList(FileUtils.readText(context.getAssets().open("words.txt")).split("\n"));
        }
        return words;
    }

    @Override
    protected List<String> doInBackground(Void... voids) {
        ArrayList<String> matches = new ArrayList<>();
        String prefix = word.toLowerCase();
        try {
            for (String candidate : loadWords(context)) {
                // A candidate must start with the lowercased input but not equal it: "ca" matches
                // "cat" and "care" but not "ca". The comparison is case-sensitive against the
                // words as stored.
                if (candidate.startsWith(prefix) && !candidate.equals(prefix)) {
                    matches.add(candidate);
                    if (matches.size() == MAX_SUGGESTIONS) {
                        break;
                    }
                }
            }
        } catch (IOException e) {
            // A failed read leaves matches empty, so the listener is still called, with an empty
            // list.
            e.printStackTrace();
        }
        return matches;
    }

    @Override
    protected void onPostExecute(List<String> matches) {
        listener.onSuggestionsLoaded(matches);
    }
}
