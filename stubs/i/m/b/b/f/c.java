// Stand-in for a Tencent SOTER wrapper callback type (soter-wrapper wrap_callback package, other
// build, R8-shortened to i.m.b.b.f.c). Plain stand-in: code only passes it around as a handler
// type, so it declares nothing.
package i.m.b.b.f;

public interface c {
}
