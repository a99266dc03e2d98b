// Stand-in for the class the data-binding compiler generates for the app: the app-wide mapper,
// which holds the app module's own mapper (com.quadatix.mirror.DataBinderMapperImpl).
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.quadatix.mirror.DataBinderMapperImpl());
    }
}
