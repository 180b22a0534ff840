/*
 * Stores one pair of audio-element and text-element lists as a single row of the smiltable table,
 * with each list held in one serialized column, and exposes the same fields to Jackson for JSON.
 * The empty constructor lets ORMLite and Jackson create an instance before filling its fields. The
 * two-list constructor leaves id at zero so the generated id is assigned on insert.
 */
package com.gallelio.model;

import com.gallelio.smil.AudioElement;
import com.gallelio.smil.TextElement;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

@DatabaseTable(tableName = "smiltable")
public class SmilElements {
    @DatabaseField(generatedId = true)
    @JsonProperty
    int id;

    /**
     * Stored with Java serialization as one column, so the elements must be Serializable and the
     * list is read back whole rather than queried per element.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    @JsonProperty
    List<AudioElement> audioElementArrayList;

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    @JsonProperty
    List<TextElement> textElementArrayList;

    public SmilElements() {
    }

    public SmilElements(List<AudioElement> audioElementArrayList, List<TextElement> textElementArrayList) {
        // Keeps the caller's list references, so later changes to those lists show through this
        // object.
        this.audioElementArrayList = audioElementArrayList;
        this.textElementArrayList = textElementArrayList;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public List<AudioElement> getAudioElementArrayList() {
        return audioElementArrayList;
    }

    public void setAudioElementArrayList(List<AudioElement> audioElementArrayList) {
        this.audioElementArrayList = audioElementArrayList;
    }

    public List<TextElement> getTextElementArrayList() {
        return textElementArrayList;
    }

    public void setTextElementArrayList(List<TextElement> textElementArrayList) {
        this.textElementArrayList = textElementArrayList;
    }
}
