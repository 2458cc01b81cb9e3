/* Stand-in for Brigadier (not served by any registry): gathers the completions that fit what is typed. */
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class SuggestionsBuilder {
    private final String remaining;
    private final List<String> result = new ArrayList<>();

    /** @param remaining lo ya escrito de la palabra que se completa */
    public SuggestionsBuilder(String remaining) {
        this.remaining = remaining.toLowerCase();
    }

    public SuggestionsBuilder suggest(String text) {
        // Filters by prefix and keeps an exact match. Brigadier's suggest does neither.
        if (text.toLowerCase().startsWith(remaining)) result.add(text);
        return this;
    }

    public CompletableFuture<Suggestions> buildFuture() {
        return CompletableFuture.completedFuture(new Suggestions(result));
    }
}
