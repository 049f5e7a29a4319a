package BeldeRen;

import java.util.Locale;

/** Finds text in text, minding case only when the run's options are case sensitive. */
public final class TextSearch {
    private TextSearch() {
    }

    /** The index of {@code sub} in {@code text} from {@code from}, or -1. */
    public static int indexOf(EvalContext options, String text, String sub, int from) {
        if (options != null && options.isCaseSensitive()) return text.indexOf(sub, from);
        return text.toLowerCase(Locale.ROOT).indexOf(sub.toLowerCase(Locale.ROOT), from);
    }
}
