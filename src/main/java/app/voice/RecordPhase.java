package app.voice;

/** Where a voice note is: nothing yet, recording, recorded, uploading, a draft to check, saving it. */
public enum RecordPhase {
    IDLE, RECORDING, RECORDED, UPLOADING, DRAFT, CONFIRMING
}
