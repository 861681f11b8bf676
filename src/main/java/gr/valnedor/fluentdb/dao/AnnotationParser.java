package gr.valnedor.fluentdb.dao;

import com.wellevik.utils.CollectionUtils;

import gr.valnedor.fluentdb.Logger;
import gr.valnedor.fluentdb.dao.annotations.Column;
import gr.valnedor.fluentdb.dao.annotations.ForeignKey;
import gr.valnedor.fluentdb.dao.annotations.MasterTable;
import gr.valnedor.fluentdb.dao.annotations.PrimaryKey;
import gr.valnedor.fluentdb.dao.annotations.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Utility class that offers @Table and @Column annotation meta-data.
 * 
 */
public class AnnotationParser {

    /** Debug TAG **/
    private static final String TAG = AnnotationParser.class.getSimpleName();

    /**
     * Private constructor to prevent instantiation.
     */
    private AnnotationParser() {
        //-- Avoid instantiation.
    }

    /**
     * Provides the Table annotation information of a specific class. If no such annotation exists, a {@code null} value is going to be
     * returned.
     * 
     * @param type A class
     * @return The {@link Table} annotation info.
     */
    public static Table getTableInfo(final Class<?> type) {
        Table table;
        try {
            // Null when the annotation is absent; BaseDao's constructor turns that into an
            // IllegalStateException.
            table = (type.isAnnotationPresent(Table.class)) ? type.getAnnotation(Table.class) : null;
        } catch (SecurityException se) {
            //-- In case the annotation info cannot be fetched because of a privilege exception,
            //-- we just catch it, log it, and inform the caller.
            Logger.log(TAG, "Could not fetch Table Annotation info.", se);
            table = null;
        }

        return table;
    }
    
    /**
     * Provides the metadata of all @Column annotated fields of a specific class, including those declared by
     * consecutive @MasterTable annotated superclasses. If no such fields exist, an empty {@code List} is going to
     * be returned.
     * 
     * @param type A class
     * @return The {@link List} of {@link FieldMetadata} entries.
     */
    public static List<FieldMetadata> getColumnInfo(final Class<?> type) {
        // Returned even on failure, so callers never get null. An early SecurityException leaves
        // it empty, which BaseDao rejects.
        List<FieldMetadata> columns = new ArrayList<FieldMetadata>();
        try {
            // getDeclaredFields includes private fields but not inherited ones. The list from
            // arrayToList must accept addAll below.
            List<Field> fields = CollectionUtils.arrayToList(type.getDeclaredFields());
            Class<?> superClass = type.getSuperclass();
            // Own fields come first, then each superclass going upward. The walk stops at the
            // first superclass lacking @MasterTable, so ancestors above that gap are skipped even
            // if annotated.
            while (superClass != null && superClass.isAnnotationPresent(MasterTable.class)) {
                fields.addAll(CollectionUtils.arrayToList(superClass.getDeclaredFields()));
                superClass = superClass.getSuperclass();
            }
            for (Field field : fields) {
                // Fields without @Column, including those of @MasterTable superclasses, are
                // ignored.
                if (field.isAnnotationPresent(Column.class)) {
                    Column columnAnnotation = field.getAnnotation(Column.class);
                    
                    // Key annotations stay null when the field lacks them.
                    PrimaryKey primaryKeyAnnotation = null;
                    if (field.isAnnotationPresent(PrimaryKey.class)) {
                        primaryKeyAnnotation = field.getAnnotation(PrimaryKey.class);
                    }

                    ForeignKey foreignKeyAnnotation = null;
                    if (field.isAnnotationPresent(ForeignKey.class)) {
                        foreignKeyAnnotation = field.getAnnotation(ForeignKey.class);
                    }

                    columns.add(new FieldMetadata(field, columnAnnotation, primaryKeyAnnotation, foreignKeyAnnotation));
                }
            }
        } catch (SecurityException se) {
            //-- In case the annotation info cannot be fetched because of a privilege exception,
            //-- we just catch it, log it, and inform the caller.
            Logger.log(TAG, "Could not fetch Column Annotation info.", se);
        }

        return columns;
    }
}
