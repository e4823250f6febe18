/*
 * Stand-in for the data-binding compiler's generated DataBinderMapper: the served runtime
 * (com.android.databinding:library 1.3.1) creates one with `new DataBinderMapper()` and expects the
 * build to generate it. Made that way, it asks the app's own mapper and the mappers it lists;
 * subclasses are the per-module mappers, which override what they map.
 */
package android.databinding;

import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DataBinderMapper {

    /** The manifest's minSdkVersion, which the runtime's ViewDataBinding reads. */
    static final int TARGET_MIN_SDK = 19;

    /** The app module's mapper; it lists the library modules' mappers. */
    private static final String APP_MAPPER = "com.solnevel.property.pro.DataBinderMapperImpl";

    private List<DataBinderMapper> mappers;

    private List<DataBinderMapper> mappers() {
        if (mappers == null) {
            mappers = new ArrayList<>();
            try {
                collect((DataBinderMapper) Class.forName(APP_MAPPER).newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("no data binding mapper " + APP_MAPPER, e);
            }
        }
        return mappers;
    }

    private void collect(DataBinderMapper mapper) {
        for (DataBinderMapper known : mappers) {
            if (known.getClass() == mapper.getClass()) {
                return;
            }
        }
        mappers.add(mapper);
        for (DataBinderMapper dependency : mapper.collectDependencies()) {
            collect(dependency);
        }
    }

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        if (getClass() != DataBinderMapper.class) {
            return null;
        }
        for (DataBinderMapper mapper : mappers()) {
            ViewDataBinding binding = mapper.getDataBinder(bindingComponent, view, layoutId);
            if (binding != null) {
                return binding;
            }
        }
        return null;
    }

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        if (getClass() != DataBinderMapper.class) {
            return null;
        }
        for (DataBinderMapper mapper : mappers()) {
            ViewDataBinding binding = mapper.getDataBinder(bindingComponent, views, layoutId);
            if (binding != null) {
                return binding;
            }
        }
        return null;
    }

    public int getLayoutId(String tag) {
        return 0;
    }

    public String convertBrIdToString(int id) {
        return null;
    }

    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
