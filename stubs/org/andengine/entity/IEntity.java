// Stand-in for AndEngine's IEntity: the scene-graph node type that children, parents and casts use.
package org.andengine.entity;

import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.modifier.IEntityModifier;

public interface IEntity {
    void a(float x, float y);
    float c_();
    float d_();
    void e(float scale);
    void b(boolean visible);
    boolean k();
    void b(int tag);
    int o();
    void b(IEntity child);
    boolean c(IEntity child);
    IEntity d(int index);
    int s();
    IEntity n();
    boolean t();
    void a(IEntityModifier modifier);
    void w();
    void a(IUpdateHandler handler);
    boolean b(IUpdateHandler handler);
    void v();
    void c(boolean childrenVisible);
    void u();
    float[] g(float x, float y);
}
