package BeldeRen;

/** Receives the translator's events from DelegatingHandler. */
public interface TranslatorHandler extends TranslatorEvents {
}
