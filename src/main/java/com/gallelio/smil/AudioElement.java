package com.gallelio.smil;

import org.codehaus.jackson.annotate.JsonProperty;

import java.io.Serializable;

/**
 * One SMIL &lt;audio&gt; clip: the audio file and the clip's start and end (SMIL clock values).
 * Stored serialized inside SmilElements, so it stays Serializable.
 */
public class AudioElement implements Serializable {
    private static final long serialVersionUID = 1L;

    @JsonProperty
    String src;

    @JsonProperty
    String clipBegin;

    @JsonProperty
    String clipEnd;

    public AudioElement() {
    }

    public AudioElement(String src, String clipBegin, String clipEnd) {
        this.src = src;
        this.clipBegin = clipBegin;
        this.clipEnd = clipEnd;
    }

    public String getSrc() {
        return src;
    }

    public String getClipBegin() {
        return clipBegin;
    }

    public String getClipEnd() {
        return clipEnd;
    }
}
