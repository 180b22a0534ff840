package com.gallelio.smil;

import org.codehaus.jackson.annotate.JsonProperty;

import java.io.Serializable;

/**
 * One SMIL &lt;text&gt; reference: the chapter file and fragment ("chapter.xhtml#p3") read aloud.
 * Stored serialized inside SmilElements, so it stays Serializable.
 */
public class TextElement implements Serializable {
    private static final long serialVersionUID = 1L;

    @JsonProperty
    String src;

    public TextElement() {
    }

    public TextElement(String src) {
        this.src = src;
    }

    public String getSrc() {
        return src;
    }
}
