package com.xiaomi.greendao;

/** Replacement for the DAO library's unchecked query error. */
public class DaoException extends RuntimeException {
    public DaoException(String message) {
        super(message);
    }
}
