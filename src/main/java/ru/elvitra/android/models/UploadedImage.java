package ru.elvitra.android.models;

/**
 * класс для объекта ответа с данными добавленной фотографии
 */
public class UploadedImage {
    /**
     * Id of the added photo. No setter or constructor here assigns it.
     */
    private String id;

    public String getId() {
        return id;
    }
}
