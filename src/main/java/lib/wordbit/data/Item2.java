/*
 * Immutable value for one item row: the constructor stores each field as given, without checks or
 * copying, and the getters hand back the same values. Type tells a single word from a sentence,
 * and lacksDetail is the only method that looks at the contents.
 */
package lib.wordbit.data;

/**
 * A row of the items table. Text fields are never null (empty when the data has no value).
 * example holds tagged sentences on even lines and their meanings on odd lines; rawExample has the
 * same lines without tags, for speech. mean holds one meaning per line.
 */
public class Item2 {
    public enum Type {
        WORD,
        SENTENCE
    }

    /**
     * All fields are final and set once in the constructor, so an instance can be shared between
     * screens without being changed.
     */
    private final int id;
    private final Type type;
    private final String word;
    private final String content;
    private final String contentTags;
    private final String speakText;
    private final String tts;
    private final String ttsUk;
    private final String voice2;
    private final String grammar;
    private final String mean;
    private final String example;
    private final String rawExample;

    /**
     * Arguments are stored as passed, and nothing here turns a null into an empty string, so
     * callers must pass empty text to keep the class rule.
     */
    public Item2(int id, Type type, String word, String content, String contentTags, String speakText,
                 String tts, String ttsUk, String voice2, String grammar, String mean,
                 String example, String rawExample) {
        this.id = id;
        this.type = type;
        this.word = word;
        this.content = content;
        this.contentTags = contentTags;
        this.speakText = speakText;
        this.tts = tts;
        this.ttsUk = ttsUk;
        this.voice2 = voice2;
        this.grammar = grammar;
        this.mean = mean;
        this.example = example;
        this.rawExample = rawExample;
    }

    public int getId() {
        return id;
    }

    public Type getType() {
        return type;
    }

    public String getWord() {
        return word;
    }

    public String getContent() {
        return content;
    }

    public String getContentTags() {
        return contentTags;
    }

    public String getSpeakText() {
        return speakText;
    }

    public String getTts() {
        return tts;
    }

    public String getTtsUk() {
        return ttsUk;
    }

    public String getVoice2() {
        return voice2;
    }

    public String getGrammar() {
        return grammar;
    }

    public String getMean() {
        return mean;
    }

    public String getExample() {
        return example;
    }

    public String getRawExample() {
        return rawExample;
    }

    /**
     * True when there is nothing to show below the meaning: no example and no grammar.
     */
    public boolean lacksDetail() {
        // Both calls need non-null text, as the class comment requires. mean is not looked at, so
        // an item with only a meaning (example "" and grammar "") returns true.
        return example.isEmpty() && grammar.isEmpty();
    }
}
