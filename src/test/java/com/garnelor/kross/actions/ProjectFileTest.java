/*
 * Saves a vortex project with water at 80 °C to a temporary .kross file and reads it back the way
 * Save and Load do. The first test restores the file into a second, fresh context and compares
 * principle, fluid, values and project name. The second test feeds a plain-text file to the XML
 * reader.
 */
package com.garnelor.kross.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.garnelor.kross.core.ApplicationConfiguration;
import com.garnelor.kross.core.model.persistable.PersistableFluidModel;
import com.garnelor.kross.core.model.persistable.ProjectData;
import com.garnelor.kross.core.status.ResourceMessage;
import com.garnelor.kross.core.status.StatusException;
import com.garnelor.kross.core.types.FluidCategory;
import com.garnelor.kross.core.types.FluidType;
import com.garnelor.kross.core.types.MeasuringPrincipleType;
import com.garnelor.kross.core.types.PhysicalAttributeType;
import com.garnelor.kross.event.ConversionContext;
import com.garnelor.kross.event.FluidModel;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A project written as a .kross file and read back the way Save and Load do it.
 */
class ProjectFileTest {

  @TempDir
  Path dir;

  /**
   * Each call builds a separate context with a default configuration, so the second context shares
   * no state with the first.
   */
  private static ConversionContext controller() {
    ConversionContext context = new ConversionContext(null);
    context.setConfiguration(new ApplicationConfiguration());
    return context;
  }

  private static double value(FluidModel model, PhysicalAttributeType type) {
    return model.getAttribute(type).getPhysicalAttribute().getValue();
  }

  @Test
  void aSavedProjectRestoresPrincipleFluidAndProjectDataInAFreshController() throws Exception {
    ConversionContext context = controller();
    context.initialize(MeasuringPrincipleType.VORTEX);
    FluidModel water = context.fluidStateFor(FluidType.WATER);
    context.setValue(water, water.getAttribute(PhysicalAttributeType.TEMPERATURE), 80.0);
    ProjectData project = new ProjectData();
    project.setProjectName("Line 4");

    PersistableFluidModel saved = new PersistableFluidModel();
    // Only the fluid model and the project data are filled; the other parts of the project are
    // passed as null.
    saved.load(context, water, null, null, null, null, null, null, project);
    Path file = dir.resolve("line4.kross");
    Files.writeString(file, saved.toXmlString());

    PersistableFluidModel loaded = new PersistableFluidModel();
    loaded.fromXml(LoadFileAction.readXmlDocument(file.toString()));
    ConversionContext other = controller();
    // The principle is applied before the fluid attributes are created in the new context.
    loaded.applyMeasuringPrinciple(other);
    // a built-in fluid is stored by its type only; loading takes the rest from the fluid data
    FluidModel read = loaded.createFluidAttributes(other);

    assertEquals(MeasuringPrincipleType.VORTEX, other.getMeasuringDevice().getMeasuringPrinciple());
    assertEquals(FluidCategory.liquids, read.getFluid().getCategory());
    assertEquals("Water", read.getFluid().getName2().getResource("en", true));
    assertEquals(80.0, value(read, PhysicalAttributeType.TEMPERATURE), 1e-9);
    // The density is not stored as a checked value here. The fresh context must reproduce it from
    // the restored temperature to within 1e-9.
    assertEquals(value(water, PhysicalAttributeType.DENSITY), value(read, PhysicalAttributeType.DENSITY), 1e-9);
    assertEquals("Line 4", loaded.getProjectData().getProjectName());
  }

  @Test
  void aFileThatIsNoXmlIsRefusedAsNoProjectFile() throws Exception {
    Path file = dir.resolve("notes.kross");
    Files.writeString(file, "no project");
    // Text that is not XML fails parsing, and the first status of the exception names the resource
    // key load.error.parseXML.
    StatusException e = assertThrows(StatusException.class, () -> LoadFileAction.readXmlDocument(file.toString()));
    assertEquals("load.error.parseXML", ((ResourceMessage) e.getStatuses().get(0)).getResourceKey());
  }
}
