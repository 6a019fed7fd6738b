// Stand-in for the host platform's regions the IDE can be set to.
package com.intellij.ide

enum class Region { NOT_SET, AFRICA, AMERICA, ASIA, CHINA, EUROPE }
