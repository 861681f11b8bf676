/*
 * Bundles a reflected field with its Column, PrimaryKey and ForeignKey annotations and answers
 * schema questions from them. Any of the three may be null. The primary- and foreign-key getters
 * dereference their annotation, so callers check isPrimaryKey or isForeignKey first.
 */
package gr.valnedor.fluentdb.dao;

import gr.valnedor.fluentdb.SqlType;
import gr.valnedor.fluentdb.dao.annotations.Column;
import gr.valnedor.fluentdb.dao.annotations.ForeignKey;
import gr.valnedor.fluentdb.dao.annotations.PrimaryKey;

import java.lang.reflect.Field;

public class FieldMetadata {
    private Field mField;
    private Column mColumnAnnotation;
    private PrimaryKey mPrimaryKeyAnnotation;
    private ForeignKey mForeignKeyAnnotation;

    public FieldMetadata(Field field, Column columnAnnotation, PrimaryKey primaryKeyAnnotation, ForeignKey foreignKeyAnnotation) {
        this.mField = field;
        this.mColumnAnnotation = columnAnnotation;
        this.mPrimaryKeyAnnotation = primaryKeyAnnotation;
        this.mForeignKeyAnnotation = foreignKeyAnnotation;
    }

    public Field getField() {
        return mField;
    }

    /**
     * The column getters assume a Column annotation was supplied; with null they throw a
     * NullPointerException.
     */
    public String getColumnName() {
        return mColumnAnnotation.name();
    }

    public SqlType getColumnType() {
        return mColumnAnnotation.type();
    }

    public boolean isPrimaryKey() {
        return mPrimaryKeyAnnotation != null;
    }

    /**
     * This throws a NullPointerException when the field has no PrimaryKey annotation, as does
     * isPrimaryKeyAutoIncremented.
     */
    public boolean isPrimaryKeyAsc() {
        return mPrimaryKeyAnnotation.isAsc();
    }

    public boolean isPrimaryKeyAutoIncremented() {
        return mPrimaryKeyAnnotation.isAutoIncremented();
    }

    public boolean isColumnUnique() {
        return mColumnAnnotation.isUnique();
    }

    public boolean isColumnNull() {
        return mColumnAnnotation.allowNull();
    }

    public boolean isForeignKey() {
        return mForeignKeyAnnotation != null;
    }

    /**
     * Both foreign getters need a ForeignKey annotation and are only meaningful after isForeignKey
     * returns true.
     */
    public String getForeignTableName() {
        return mForeignKeyAnnotation.foreignTableName();
    }

    public String getForeignColumnName() {
        return mForeignKeyAnnotation.foreignColumnName();
    }

}
